package com.fendalia.util;

/**
 * Marker interface for classes that work with time values.
 */
public interface TimeConstants
{
}
