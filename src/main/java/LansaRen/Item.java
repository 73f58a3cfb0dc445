package LansaRen;

/** A named value held in an ItemList. */
record Item(String name, String value) {
}
