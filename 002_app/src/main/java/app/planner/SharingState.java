/*
 * Mutable holder of users, groups, filter text, a dirty flag and selection sets, all public fields
 * with no logic; the filter starts empty and dirty starts false.
 */
package app.planner;

import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserInfoData;

import java.util.HashSet;

public class SharingState {

  public RefreshScreenInterface refresher;
  public UserInfoData[] users;
  public GroupFolderData[] groups;
  public String filter = "";
  public boolean dirty = false;

  public HashSet userSelection = new HashSet();
  public HashSet groupSelection = new HashSet();
}
