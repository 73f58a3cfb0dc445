/*
 * Forwards S/MIME log messages to whichever DlLog or TraceLog it was built with, prefixing each
 * with "SMIME: ". Text and binary data entries are discarded, so only log() calls reach the
 * wrapped log.
 */
package LansaRen;

class SmimeLogAdapter implements LogListener
{
  private DlLog  dlLog = null;
  private TraceLog traceLog = null;
  
  public SmimeLogAdapter(DlLog aDlLog)
  {
    dlLog = aDlLog;
    traceLog = null;
  }

  public SmimeLogAdapter(TraceLog aoTraceLog)
  {
    dlLog = null;
    traceLog = aoTraceLog;
  }
    
  @Override
  public void log(int aiType, String aoEntry)
  {
    if(null!=dlLog)
      dlLog.log(aiType, "SMIME: " + aoEntry);
    
    if(null!=traceLog)
      traceLog.log(aiType, "SMIME: " + aoEntry);
  }

  @Override
  public void logText(String aoTitle, String aoOperation, String aoParent, String aoText)
  {}

  @Override
  public void logData(String aoTitle, String aoOperation, String aoParent, byte[] aoData)
  {}
}
