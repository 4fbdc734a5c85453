package barbuttonCategories;

/**
 * Left (Group_First) or right (Group_Last) button of a two-button group.
 */
public enum BarButtonType {
    Group_First, Group_Last
}
