package com.fendalia.trinetwatch.ws.common;

/**
 * Constants shared by the web-service classes. KeystoreFile implements it and uses none of them.
 */
public interface SnwWsConstants
{
}
