/* Stand-in for the skeleton library's screen: placeholder rows shown over a list until hide(). */
package com.ethanhua.skeleton;

public interface SkeletonScreen {
    void show();

    void hide();
}
