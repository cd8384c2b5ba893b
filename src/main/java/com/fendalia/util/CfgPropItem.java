/*
 * Holds one typed configuration setting whose type is fixed by the class of its default value.
 * CfgProperties fills items through setValueString, from file text or command-line words; that
 * method parses the text into the item's type, applies an optional numeric range, and the caller
 * sets the loaded flag only when it succeeds. Program code reads results through the typed
 * getters, which cast the stored object and so expect it to be of the item's type.
 */
package com.fendalia.util;

/**
 * One configuration property: a name, a value whose type is fixed by the default value
 * (String, Integer, Long, Short, Double or Boolean), an optional command-line switch and
 * description, and a flag telling whether the value was loaded (from a file or a command line).
 */
public class CfgPropItem
{
  private final String name;
  /**
   * Never replaced after construction; setValueString picks its parse branch by this object's
   * class, so an Integer default makes every later text value parse as an Integer.
   */
  private final Object defaultValue;
  /**
   * Starts as the default object itself and may become any object after setValue(Object), which
   * does no type or range check.
   */
  private Object value;
  /** Short command-line switch (without '-'), or null. */
  final String cmdLnSwitch;
  /** Description for the help screen, or null. */
  final String description;
  /** True if the item may be set from the command line. */
  final boolean cmdLnEnbFlag;
  /**
   * The setters leave this alone; callers set it after a successful text load, so it stays false
   * while the value comes from the default or from code.
   */
  private boolean loadedFlag = false;
  /**
   * Both bounds stay null until setValidator sets them together, so a non-null validMin implies a
   * non-null validMax.
   */
  private Double validMin = null;
  private Double validMax = null;

  /**
   * Creates a property item.
   * @param name the property name.
   * @param defaultValue the default value; its class is the item's type.
   */
  public CfgPropItem(String name, Object defaultValue)
  {
    this(name, defaultValue, null, null, true);
  }

  CfgPropItem(String name, Object defaultValue, String cmdLnSwitch,
                                         String description, boolean cmdLnEnbFlag)
  {
    this.name = name;
    this.defaultValue = defaultValue;
    this.value = defaultValue;
    this.cmdLnSwitch = cmdLnSwitch;
    this.description = description;
    this.cmdLnEnbFlag = cmdLnEnbFlag;
  }

  /** @return the property name. */
  public String getName()
  {
    return name;
  }

  /** @return the current value. */
  public Object getValue()
  {
    return value;
  }

  /** @return the default value. */
  Object getDefaultValue()
  {
    return defaultValue;
  }

  /** @return the value as a string ("true"/"false" for Boolean items). */
  public String stringValue()
  {
    return (value != null) ? value.toString() : null;
  }

  /** @return the value of a numeric item as an int. */
  public int intValue()
  {
    // Casts to Number, so a Boolean or String item throws ClassCastException; a Double value is
    // truncated, for example 3.9 gives 3.
    return ((Number)value).intValue();
  }

  /** @return the value of a numeric item as a long. */
  public long longValue()
  {
    return ((Number)value).longValue();
  }

  /** @return the value of a numeric item as a short. */
  public short shortValue()
  {
    return ((Number)value).shortValue();
  }

  /** @return the value of a numeric item as a double. */
  public double doubleValue()
  {
    return ((Number)value).doubleValue();
  }

  /** @return the value of a Boolean item. */
  public boolean booleanValue()
  {
    // Throws ClassCastException unless the stored value is a Boolean.
    return ((Boolean)value).booleanValue();
  }

  /**
   * Sets the value (an object of the item's type).
   * @param value the new value.
   */
  public void setValue(Object value)
  {
    // No range check here; the validator only guards text that goes through setValueString.
    this.value = value;
  }

  /** Sets a boolean value. @param value the new value. */
  public void setValue(boolean value)
  {
    this.value = Boolean.valueOf(value);
  }

  /** Sets an int value. @param value the new value. */
  public void setValue(int value)
  {
    this.value = Integer.valueOf(value);
  }

  /** Sets a long value. @param value the new value. */
  public void setValue(long value)
  {
    this.value = Long.valueOf(value);
  }

  /** Sets a double value. @param value the new value. */
  public void setValue(double value)
  {
    this.value = Double.valueOf(value);
  }

  /**
   * Converts the given text to the item's type and sets it as the value.
   * @param str the value text.
   * @return true if done; false if the text does not convert to the item's type or the
   * number is outside the validator range (the value is then unchanged).
   */
  public boolean setValueString(String str)
  {
    final Object obj;
    try
    {
      // Numeric and Boolean text is trimmed, but a String item stores the untrimmed text in the
      // final branch.
      final String s = str.trim();
      // Parse failures in the number branches, including values beyond the wrapper's range such as
      // "40000" for a Short, throw NumberFormatException and end as a false return.
      if(defaultValue instanceof Integer)
        obj = Integer.valueOf(s);
      else if(defaultValue instanceof Long)
        obj = Long.valueOf(s);
      else if(defaultValue instanceof Short)
        obj = Short.valueOf(s);
      else if(defaultValue instanceof Double)
        obj = Double.valueOf(s);
      else if(defaultValue instanceof Boolean)
      {
        // Only "true" or "false", in any case, are accepted; any other word such as "yes" is
        // refused rather than becoming false as Boolean.valueOf would make it.
        if(s.equalsIgnoreCase("true"))
          obj = Boolean.TRUE;
        else if(s.equalsIgnoreCase("false"))
          obj = Boolean.FALSE;
        else
          return false;
      }
      else
        obj = str;
    }
    catch(NumberFormatException ex)
    {
      return false;
    }
    // The range applies only to numeric results and is compared as doubles; with range 1 to 100
    // the text "150" parses to 150, is above 100, and returns false with the old value kept.
    if(validMin != null && obj instanceof Number &&
                                  (((Number)obj).doubleValue() < validMin.doubleValue() ||
                                   ((Number)obj).doubleValue() > validMax.doubleValue()))
    {
      return false;
    }
    value = obj;
    return true;
  }

  /**
   * Sets the range that values set through text (file or command line) must be in.
   * @param min the minimum value.
   * @param max the maximum value.
   * @return this item.
   */
  public CfgPropItem setValidator(double min, double max)
  {
    // Stored as Double for every item type, so getValidatorString shows a range of 1 to 100 as
    // "1.0 to 100.0".
    validMin = Double.valueOf(min);
    validMax = Double.valueOf(max);
    return this;
  }

  /** @return a " (range min to max)" text for error messages, or "" if no range is set. */
  String getValidatorString()
  {
    return (validMin != null) ? " (range " + validMin + " to " + validMax + ")" : "";
  }

  /** @param flag true if the value was loaded (from a file or the command line). */
  public void setLoadedFlag(boolean flag)
  {
    loadedFlag = flag;
  }

  /** @return true if the value was loaded (from a file or the command line). */
  public boolean getLoadedFlag()
  {
    return loadedFlag;
  }
}
