/*
 * Keeps a set of named tables and fields whose storage and lookup subclasses supply, and writes
 * values into them by name. Each setter looks up its target and writes under one private lock, so
 * a lookup and its write are not interleaved with another setter's. A name that the lookup cannot
 * resolve makes the setter return without writing or throwing.
 */
package LansaRen;

public abstract class DataStore
{
  /**
   * The only monitor the four setters use, which serializes them against each other.
   */
  private final Object m_lock = new Object();

  public abstract void addTable(DataTable table);
  
  public abstract String[] getTableNames();
  
  public abstract DataTable getTable(String tableName);
  
  public abstract String[] listTableNames() throws Exception;
  
  public abstract void addField(DataField field);
  
  public abstract DataField getField(String fieldName);

  public void setTableInt(String tableName, String fieldName, int value) throws Exception
  {
    synchronized(m_lock) {
      DataTable table = getTable(tableName);
  
      // An unknown table name is ignored rather than reported; the same rule holds in every setter
      // below.
      if (null == table) {
        return;
      }
        
      table.setInt(fieldName, value);
    }
  }

  public void setTableValue( String tableName, String fieldName, DataValue value) throws Exception
  {
    synchronized(m_lock) {
      DataTable table = getTable(tableName);
  
      if (null == table) {
        return;
      }
  
      table.setValue(fieldName, value); 
    }
  }
  
  public void setFieldInt(String fieldName, int value) throws Exception
  {
    synchronized(m_lock) {
      DataField field = getField(fieldName);
  
      if (null == field) {
        return;
      }
  
      field.setInt(value); 
    }
  }

  public void setFieldValue(String fieldName, DataValue value)
  {
    synchronized(m_lock) {
      DataField field = getField(fieldName);
  
      if (null == field) {
        return;
      }
  
      field.setValue(value);
    }
  }
}
