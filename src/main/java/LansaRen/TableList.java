package LansaRen;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The tables and views a listing gathers.
 */
public class TableList extends ArrayList<UserSession> {
    public void addAll(UserSession[] tables) {
        addAll(Arrays.asList(tables));
    }

    @Override
    public UserSession[] toArray() {
        return toArray(new UserSession[0]);
    }
}
