/*
 * Interface supplying an SnwGUIServices object, with init, start and stop lifecycle calls.
 */
package com.fendalia.trinetwatch.common;

public interface SnwGUIServicesProvider {

    void start();
    SnwGUIServices getSnwGUIServices();
    void init();
    void stop();
}
