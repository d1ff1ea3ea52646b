/*
 * applyTab has an empty body, so calling it has no effect.
 */
package com.jalrotro.kommander.activity.zk;

import com.jalrotro.kommander.model.FunctionTab;

public final class TabBinder {
  public static void applyTab(FunctionTabCallback callback, FunctionTab tab) {}
}
