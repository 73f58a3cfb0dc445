package LansaRen;

/**
 * Values shared by the script calls a host makes with it; a script reads a name from them when its
 * call's session does not hold it.
 */
public class Globals extends ScopeData {
}
