/*
 * Callbacks that SmallBang.bang makes when its burst starts and when it ends.
 */
package com.app.NSF.CustomView;

public interface SmallBangListener {
    void onAnimationStart();

    void onAnimationEnd();
}
