/*
 * Typed access to the base list's items, casting the entry that items.get returns for the given id
 * to Item.
 */
package LansaRen;

class ItemList extends BaseList {
  // Public

  public Item getItem(int id) {
    return (Item)items.get(id);
  }
}
