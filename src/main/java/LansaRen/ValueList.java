/*
 * Returns the values held in the message's first part, split apart.
 */
package LansaRen;

class ValueList extends BaseMessage {

    public String[] getValues() {
        return splitPart(getPart(0));
    }
}
