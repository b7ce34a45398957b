// Stand-in for the GDT ads SDK: the data bound to an ad.
package com.qq.e.comm.pi;

public interface AdData {

    int getAdPatternType();

    boolean equalsAdData(AdData adData);
}
