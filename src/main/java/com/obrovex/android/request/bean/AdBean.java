/*
 * An ad entry with no fields beyond those of BaseBean.
 */
package com.obrovex.android.request.bean;

public class AdBean extends BaseBean {
}
