/*
 * Declares no members of its own; all it has comes from BaseBean.
 */
package com.obrovex.android.request.bean;

public class UpdateBean extends BaseBean {
}
