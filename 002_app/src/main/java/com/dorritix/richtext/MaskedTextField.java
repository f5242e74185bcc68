package com.dorritix.richtext;

import com.dorritix.ui.BaseTextField;

/**
 * The 002 name of ui.BaseTextField (a formatted text field with an input mask).
 */
public class MaskedTextField extends BaseTextField {
}
