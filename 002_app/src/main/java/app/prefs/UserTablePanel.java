/*
 * Turns the rule-cell handler into a rule table whose last option row, at index
 * getOptions().length - 1, is a custom field served by a FilterFieldHelper. All other rows fall
 * back to the base class. init must run before any of the other overrides, because each of them
 * uses lastRowHandler for that row. The helper is built from the mode and application passed to
 * the constructor.
 */
package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.UserInfoData;
import com.dorritix.richtext.EnhancedTable;
import com.dorritix.h.renderer.TableColumnInfo;

import java.awt.Component;

public abstract class UserTablePanel extends RuleCellHandler
{
  protected int mode = 0;
  protected AbstractApplication application;
  protected FilterFieldHelper lastRowHandler;
  protected Rule selectedCell;
  protected UserInfoData[] users;
  
  public UserTablePanel(int mode, AbstractApplication application)
  {
    this.application = application;
    this.mode = mode;
  }

  public void setUsers(UserInfoData[] users)
  {
    this.users = users;
  }

  @Override
  public void init(EnhancedTable table, TableColumnInfo[] columns)
  {
    super.init(table, columns);
    lastRowHandler = new FilterFieldHelper(application, mode);
    optionCombo.addActionListener(new RuleAddListener(this));      
  }  

  /**
   * The first two columns are always editable; later columns on the custom row ask the helper
   * whether the rule's field key takes text.
   */
  @Override
  public boolean isEditable(Rule rule, int columnIndex)
  {
    if(columnIndex < 2){
      return true;
    }
      
    if(rule.position == getOptions().length - 1) {
      return lastRowHandler.isTextEditable(rule.fieldKey);
    }
    else{
      return true;
    }
  }

  @Override
  public String[] getOperatorTexts(Rule rule)
  {
    if(rule.position != getOptions().length - 1) {
      return super.getOperatorTexts(rule);
    }    

    return lastRowHandler.getOperatorTexts(rule.fieldKey);
  }  

  @Override
  public FormChoice findOption(Rule rule)
  {
    // The custom row has no fixed option, so a display choice is built from the rule's field key.
    if(rule.position == getOptions().length - 1)
    {
      //The custom field is the last option
      FormChoice choice = new FormChoice(
        lastRowHandler.getFieldDisplay(rule.fieldKey), 
        getOptions().length - 1, OptionType.DEFAULT);
      return choice;
    }        

    return super.findOption(rule);
  }  
  
  @Override
  public String getDisplayValue(Rule rule)
  {
    if(rule.position == getOptions().length - 1){
      return lastRowHandler.formatRuleValue(rule);
    }
    
    return super.getDisplayValue(rule);
  }

  @Override
  public boolean applyOption(Rule rule, Object value)
  {
    // Tests the combo's current index, not the rule's position; picking the custom option is
    // accepted without the base update.
    if(optionCombo.getSelectedIndex() == getOptions().length - 1){
      return true;    
    }
    else{
      return super.applyOption(rule, value);
    }
  }

  @Override
  public boolean applyValue(Rule rule, Object value)
  {
    if(rule.position == getOptions().length - 1){
      return lastRowHandler.updateRuleValue(rule, value, comboEditor, listTable);
    }

    return super.applyValue(rule, value);    
  }
        
  @Override
  public Component getEditor(Rule rule, int columnIndex)
  {
    selectedCell = null;
    if(columnIndex == 0){
      if(rule.position == getOptions().length - 1){
        // Index -1 leaves the option combo blank for a custom-field rule.
        optionCombo.setSelectedIndex(-1);
      }
      else{
        optionCombo.setSelectedIndex(rule.position);
      }
      selectedCell = rule;
      return optionCombo;
    }
    else if(columnIndex == 1)
    {
      return super.getEditor(rule, columnIndex);              
    }
    else if(rule.position == getOptions().length - 1)      
    {
      Component component = 
        lastRowHandler.createEditor(rule, comboEditor, listTable);
      // When the helper has no editor for this field, the base class supplies one.
      if(component == null){
        return super.getEditor(rule, columnIndex);
      }
      return component;
    }
    // Columns past the second use the base editor except on the custom-field row.
    return super.getEditor(rule, columnIndex);
  }  
}
