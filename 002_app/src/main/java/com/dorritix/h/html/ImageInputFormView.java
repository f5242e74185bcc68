/*
 * Creates the form component for an element. For an image INPUT, the image button is replaced by a
 * plain JButton when its SRC cannot be resolved against the document base or when the kit defers
 * loading.
 */
package com.dorritix.h.html;

import java.awt.Component;
import java.net.URL;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;

class ImageInputFormView extends FormView {
    final CustomEditorKit owner;

    ImageInputFormView(CustomEditorKit kit, Element elem) {
        super(elem);
        owner = kit;
    }

    /**
     * Creates the component representing the view. Image inputs whose
     * source cannot be resolved, or whose loading is deferred, are shown
     * as a plain button labelled with the image source.
     */
    protected Component createComponent() {
        AttributeSet attr = getElement().getAttributes();
        HTML.Tag t = (HTML.Tag)attr.getAttribute
            (StyleConstants.NameAttribute);
        Object model = attr.getAttribute(StyleConstants.ModelAttribute);
        if (t == HTML.Tag.INPUT && 
            ((String)attr.getAttribute(HTML.Attribute.TYPE)).equals("image")) {
            String imgSource = (String)attr.getAttribute(HTML.Attribute.SRC);
            try {
                URL base = ((CustomStyledDocument)getElement().getDocument()).getBase();
                URL resolved = owner.resolveUrl(base, imgSource);
                // resolveUrl may return null; that case, deferred loading, or any Throwable from
                // the lookup all fall through to the fallback button.
                if (resolved != null && !owner.deferLoading) {
                    return super.createComponent();
                }
            } catch (Throwable thr) {
            }
            JButton comp = new JButton(imgSource);
            // The fallback button shares the ButtonModel stored on the element, when one is
            // present.
            if (model != null) {
                comp.setModel((ButtonModel)model);
            }
            return comp;
        } else {
            return super.createComponent();
        }
    }
}
