/*
 * Protocol exception carrying an error code and message, with an optional underlying cause.
 */
package LansaRen;

class ParserException extends ProtocolException {

    ParserException( int errCode, String errMsg) {
        super(errCode, errMsg);
    }  
    ParserException( Throwable cause, int errCode, String errMsg) {
        super(cause, errCode, errMsg);
    }  
}
