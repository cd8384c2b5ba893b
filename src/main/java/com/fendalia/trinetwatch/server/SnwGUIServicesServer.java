/*
 * Extends the shared GUI services interface with server-side connection, inactivity, string-fixing
 * and identification calls.
 */
package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.common.SnwGUIServices;

public interface SnwGUIServicesServer extends SnwGUIServices {

  void checkInactivityTimeout();

  void connect(Server sObj, String clientID, long inactivityTimeout);

  String fixStr(String input);

  boolean getDisPendingFlag();

  String getIDString();
}
