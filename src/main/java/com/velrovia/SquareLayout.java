/*
 * Both measure specs are rebuilt as EXACTLY the offered width before LinearLayout measures its
 * children, so the height the parent offers is disregarded.
 */
package com.velrovia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

// Layout met vaste 1:1 verhouding: de hoogte volgt de breedte.
public class SquareLayout extends LinearLayout {

  public SquareLayout(Context context) {
    super(context);
  }

  public SquareLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onMeasure(int widthMeasureSpec,
      int heightMeasureSpec) {
    int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    int size;
	size = measuredWidth;
    // A width spec of 300 px yields a 300 by 300 layout.
    super.onMeasure(View.MeasureSpec.makeMeasureSpec(
                        size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(
                        size, View.MeasureSpec.EXACTLY));
  }
}
