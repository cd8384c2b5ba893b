package com.fendalia.trinetwatch.controlAgentSim;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class StationTypeTable <br>
 * This object is implemented as a Hashtable of StationType objects,
 * keyed by type name.
 * <p>
 * @see StationType
 */
public class StationTypeTable
{
   private String type_;
   /**
    * Keys are type names and values are StationType objects whose getTypeName() equals the key.
    */
   private Hashtable typesTable_ = new Hashtable(); //hashtable that holds the StationTypes objects

  /**
    * Add a new, empty type with the given name.
    * <p>
    * @param typeName name of the type to be added to the StationTypeTable
    * @return bool - true if the type was added successfully, false if it
    *                already existed in the typetable
    */
   public synchronized boolean addType(String typeName)
   {
      //first, check and see if the key already exists
      if (typesTable_.containsKey(typeName))
      {
         //return false;  this is an illegal value
         return false;
      }

      //if we make it here, nothing is in the table by that name.
      //  just add it.
      typesTable_.put(typeName, new StationType(typeName));

      //if we get to here, all went ok.  return true.
      return true;
   }  // end addType

  /**
    * Add a type object.
    * <p>
    * @param typeToAdd StationType object to be added to the StationTypeTable
    * @return bool - true if the object was added successfully, false if the object
    *                was a NULL pointer, had an empty name, or if it already
    *                existed in the typetable
    */
   public synchronized boolean addType(StationType typeToAdd)
   {
      // The key comes from the object itself, so it always matches getTypeName(). A null name
      // comes back empty from getTypeName() and is refused by the equals test.
      String tmpTypeName;
      //do some checks
      if ((typeToAdd == null) ||
              ((tmpTypeName = typeToAdd.getTypeName()) == null) ||
              (tmpTypeName.equals("")) ||
              typesTable_.containsKey(tmpTypeName))
      {
         return false;
      }

      //if we make it here, nothing is in the table by that name.
      //  just add it.
      typesTable_.put(tmpTypeName, typeToAdd);

      //if we get to here, all went ok.  return true.
      return true;
   }  // end addType

   /**
     * Remove a type from the table
     * <p>
     * @param typeName Name of the type to be removed.
     * @return The value returned from the hashtable 'remove' operation, or
     * a null pointer if there was a failure.
     */
   public synchronized StationType removeType(String typeName)
   {
      // Checked because Hashtable.remove(null) throws NullPointerException.
      if (typeName == null)
      {
         return null;
      }

      Object tmpTypeObj;
      if (((tmpTypeObj = typesTable_.remove(typeName)) != null) &&
            (tmpTypeObj instanceof StationType))
      {
         return (StationType)tmpTypeObj;
      }
      else
      {
         return null;
      }
   }  // end removeType

  /**
    * Get the type object and return it.
    * <p>
    * @return The object if all went ok, a null pointer if there
    * was a problem getting the object.
    */
   public synchronized StationType getType(String typeName)
   {
      // typeName must be non-null here, since Hashtable.get(null) throws NullPointerException.
      Object tmpObj;
      if (((tmpObj = typesTable_.get(typeName)) != null) &&
            (tmpObj instanceof StationType))
      {
         return (StationType)tmpObj;
      }

      return null;
   }  // end getType

   /**
     * Get an Enumeration of the table contents.
     * <p>
     * @return Enumeration containing the StationType objects
     */
   public Enumeration getAllTypes()
   {
      // The Enumeration reads the live table rather than a copy, and this method takes no lock.
      return typesTable_.elements();
   }

   /**
     * Get an Enumeration of the table hashkeys.
     * <p>
     * @return Enumeration containing hashtable keys
     */
   public Enumeration getKeys()
   {
      return typesTable_.keys();
   }  // end getKeys

   /**
     * Get a script path for a certain level and station type.
     * <p>
     * @param level The level for the script path we want to find
     * @param typeOfStation The type for the script path we want to find
     * @return The script path, or an empty string if there was a problem getting
     * the script path.
     */
   public String getScriptPath(int level, String typeOfStation)
   {
      // An empty result covers an unknown type, an unknown level, and a level without a script.
      Object tmpType;
      //get the type specified
      if (((tmpType = typesTable_.get(typeOfStation)) != null) &&
            (tmpType instanceof StationType))
      {
         //cast it to a stationtype object
         StationType sType = (StationType)tmpType;
         //return the script path value for it in that table, using the level
         //  as a key into that stationtype object.
         return sType.getLevelScriptPath(level);
      }
      else
      {
         //if there was a problem, just return an empty string.
         return "";
      }
   }

   /**
     * Get the timeout for a certain level and station type.
     * <p>
     * @param level The level for the timeout we want to find
     * @param typeOfStation The type for the timeout we want to find
     * @return The timeout, or null if the station type was not found.
     */
   public Integer getTimeout(int level, String typeOfStation)
   {
      // null means the type is unknown. A known type with a missing level gives Integer 0 instead,
      // because StationType.getLevelTimeout() returns 0 in that case.
      Object tmpType;
      //get the type specified
      if (((tmpType = typesTable_.get(typeOfStation)) != null) &&
            (tmpType instanceof StationType))
      {
         //cast it to a stationtype object
         StationType sType = (StationType)tmpType;
         //return the timeout value for it in that table, using the level
         //  as a key into that stationtype object.
         return new Integer(sType.getLevelTimeout(level));
      }
      else
      {
         //if there was a problem, just return null
         return null;
      }
   }

  /**
    * Check to see if a specified key exists in the table.
    * <p>
    * @param keyName String that defines the key in the hashtable
    * @return bool - true if the key exists in the hashtable, false
    * if it does not
    */
   public boolean contains(String keyName)
   {
      // Not synchronized like the add and remove methods, but Hashtable's own locking makes this
      // single call atomic.
      return typesTable_.containsKey(keyName);
   }  // end contains

}  // end class StationTypeTable
