/*
 * Adds one SubFormPanel tab per field template and applies commit, dirty-reset, column-save and
 * write calls across all panels. addSubForms finds the document's first UVCFields1.0 element,
 * reuses its first UVCFormSet descendant or appends a new one, and stores it before creating
 * panels, since each panel receives that element. saveAll writes panels back only when at least
 * one reports changes.
 */
package app.contacts;

import com.dorritix.core.AbstractApplication;
import com.dorritix.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SubFormsHandler {

  private final AbstractApplication application;
  private final ArrayList subForms = new ArrayList();
  private final JTabbedPane tabbedPane;
  private Element formSetElement;

  public SubFormsHandler(JTabbedPane tabbedPane, AbstractApplication application) {
  	this.application = application;
  	this.tabbedPane = tabbedPane;
  }

  /**
   * Removes every panel's tab and forgets the panels; the form-set element is kept.
   */
  public void removeSubForms() {

  	for (Iterator i = subForms.iterator(); i.hasNext();) {
  		this.tabbedPane.remove((SubFormPanel) i.next());
  	}
  	subForms.clear();
  }

	public void addSubForms(FieldTemplate templates[], Document doc) {

		if (templates == null) {
			return;
		}

		Element dlem = FieldsForm.findElementByName(doc, "UVCFields1.0");

		if (dlem == null) {
			UVCLogger.log(UVCLogger.SEVERE_LEVEL, "CustomSubFormsHandler getDocumentRoot returned NULL!!");
			return;
		}
		Element formSet = null;
		NodeList formSetList = dlem.getElementsByTagName("UVCFormSet");

		if (formSetList.getLength() > 0) {
			formSet = (Element) formSetList.item(0);

		} else {
			formSet = doc.createElement("UVCFormSet");
			dlem.appendChild(formSet);
		}
		this.formSetElement = formSet;
		
		for (FieldTemplate lt : templates) {

			if (lt == null) {
				continue;
			}
			SubFormPanel sf = createSubForm(lt);
			subForms.add(sf);
			tabbedPane.addTab(lt.name, sf);
		}
	}

	/**
	 * Returns at the first panel reporting changes, so later panels are not committed here;
	 * saveAll commits them through writeToDocument.
	 */
	public boolean commitAll() {

		for (Iterator i = subForms.iterator(); i.hasNext();) {
			if (((SubFormPanel) i.next()).commitSelected()) {
				return true;
			}
		}
		return false;
	}

	public void clearAllDirty() {

		for (Iterator i = subForms.iterator(); i.hasNext();) {
			((SubFormPanel) i.next()).clearDirty();
		}
	}

	public void persistAllColumns() {

		for (Iterator i = subForms.iterator(); i.hasNext();) {
			((SubFormPanel) i.next()).persistColumns();
		}
	}

	public boolean saveAll() {

		// Nothing is written unless some panel reports changes; then every panel writes, and
		// unchanged ones return early.
		if (commitAll() == false) {
			return false;
		}

		for (Iterator i = subForms.iterator(); i.hasNext();) {
			((SubFormPanel) i.next()).writeToDocument();
		}
		return true;
	}

	private SubFormPanel createSubForm(FieldTemplate template) {
		return new SubFormPanel(template, formSetElement, application);
	}
}
