package cellCategories;

/**
 * Position of a cell in a group; picks the cell's rounded background.
 */
public enum CellType {
    Group_First, Group_Middle, Group_Last, Single
}
