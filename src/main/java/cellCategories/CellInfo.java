package cellCategories;

/**
 * Content kind of a cell. Only declared as a field type in panel.Cell.
 */
public enum CellInfo {
}
