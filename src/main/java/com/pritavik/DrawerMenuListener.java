/*
 * Routes navigation drawer actions. Row clicks are matched by their "name" text against menu
 * string resources, and switch toggles change the stored tunnel setting and rebuild the voip
 * engine.
 */
package com.pritavik;

import com.genusys.commonlib.AppPreferences;
import com.draredex.service.DraredexVoip;

import java.util.HashMap;

class DrawerMenuListener implements MenuActionListener {
    final AppDrawerFragment drawer;

    DrawerMenuListener(AppDrawerFragment appDrawerFragment) {
        drawer = appDrawerFragment;
    }

    @Override
    public void onItemClick(HashMap<String, String> item) {
          // Names are compared with equals against the resource strings, so a row matching none of
          // the four, such as one with an empty name, does nothing.
          if(item.get("name").equals(this.drawer.getString(R.string.MenuBrand))) {
              this.drawer.openBrandCode();
              this.drawer.closeDrawer();
          } else if(item.get("name").equals(this.drawer.getString(R.string.MenuSettings))) {
              this.drawer.openSettings();
              this.drawer.closeDrawer();
          } else if(item.get("name").equals(this.drawer.getString(R.string.MenuAbout))) {
              // About leaves the drawer open, unlike the other entries.
              this.drawer.showAbout();
          } else if(item.get("name").equals(this.drawer.getString(R.string.MenuExit))) {
              this.drawer.closeDrawer();
              this.drawer.homeActivity.exitApp();
          }
      }

    // Stores the tunnel setting and restarts the voip engine
    @Override
    public void onItemToggle(HashMap<String, String> item, boolean checked) {
        // Stored as "1" or "0", the same form MenuAdapter reads from a row's "tunnel" value.
        AppPreferences.editor.putString("tunnel", checked ? "1" : "0");
        AppPreferences.editor.commit();
        // Runs on every toggle, with no check that the value changed. The preference is committed
        // before the engine is released and set up again.
        DraredexVoip.ReleaseCoreEngine();
        this.drawer.homeActivity.voip.initiateEngine();
        this.drawer.utils.log("checked");
    }
}
