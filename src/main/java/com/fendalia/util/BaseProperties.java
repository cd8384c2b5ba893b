package com.fendalia.util;

/**
 * Base class for property sets (no members are used by this project).
 */
public class BaseProperties
{
}
