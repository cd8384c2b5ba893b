/*
 * Exposes the library version as a string and an integer constant.
 */
package com.veltania.CORBA;

//
// Version
//

public final class Version
{

    public static final String version = "3.3.4";

    public static final int integer_version = 3030400;

}
