package app.contacts;

/**
 * type of field. For type DATE, operators are specified in the RulesDateOperatorText
 */
public enum OptionType {

    /**
     * The set of operators offered depends on this type.
     */
    DEFAULT, STRING, NOTE, EMAIL, DATE, INT
}
