/*
 * Lists the kinds of template field; order matters, since templates store a type as its ordinal
 * (also what toString returns) and layout code compares ordinals.
 */
package app.contacts;

public enum FieldType {
	TEXTFIELD,      // 0
	NUMBERFIELD,    // 1
	EMAILFIELD,     // 2
	URLFIELD,       // 3
	PHONEFIELD,     // 4
	DATEFIELD,      // 5
	DATETIMEFIELD,  // 6
	EDITABLEDROPDOWN, // 7
	DROPDOWN,       // 8
	CHECKBOX,       // 9
	CHECKBOXOPTIONS,// 10
	RADIOBUTTONOPTIONS,// 11
	RESERVED1,      // 12: title separator
	CURRENCYFIELD,  // 13
	NOTEFIELD,      // 14
	RESERVED4,
	RESERVED5,
	RESERVED6,
	RESERVED7,
	RESERVED8,
	RESERVED9,
	;
    @Override
    public String toString() {return Integer.toString(ordinal());}
}
