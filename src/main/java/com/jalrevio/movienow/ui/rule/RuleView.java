/*
 * Adds to BaseView the callback through which a loaded page of rules reaches the screen.
 */
package com.jalrevio.movienow.ui.rule;

import com.jalrevio.movienow.base.BaseView;
import com.jalrevio.movienow.ui.event.HomeMsgEvent;

import java.util.List;

public interface RuleView extends BaseView {

  void appendRules(List<HomeMsgEvent> rules);
}
