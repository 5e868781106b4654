/*
 * Lets the user reorder the children of one LinearLayout by dragging.
 * setListenersAndShowDragHandle gives each child a touch listener that starts a platform drag from
 * its handle, or from the child itself, and a drag listener on the child. When the drag enters
 * another child, the dragged view moves live to that child's index, and the drag's end calls the
 * caller's OnDragEnded. removeListenersAndHideDragHandle clears both listeners and hides the
 * handles.
 */
package com.valvirel.watasiha.multitimer;

import android.graphics.Point;
import android.os.Build;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ManualSort
{
    /**
     * The child being dragged; set on touch and compared in each drag listener to tell the source
     * apart from drop targets.
     */
    private View dragged;

    private LinearLayout parentView;

    private OnDragEnded onDragEnded;

    public ManualSort(LinearLayout parentView, OnDragEnded onDragEnded)
    {
        this.parentView = parentView;
        this.onDragEnded = onDragEnded;
    }

    public void setListenersAndShowDragHandle()
    {
        for(int i = 0; i < parentView.getChildCount(); i++)
        {
            View v = parentView.getChildAt(i);

            // drag listener
            this.setDragListener(v);

            // show drag handle
            View dragHandle = v.findViewById(R.id.drag_handle);
            // Children without a drag_handle view stay as they are and are grabbed by their whole
            // area.
            if(dragHandle != null)
            {
                dragHandle.setVisibility(View.VISIBLE);
            }
        }
    }

    public void removeListenersAndHideDragHandle()
    {
        for(int i = 0; i < parentView.getChildCount(); i++)
        {
            View v = parentView.getChildAt(i);

            // hide drag handle
            View dragHandle = v.findViewById(R.id.drag_handle);
            // Falls back to the child itself so the touch listener is cleared from the same view
            // setDragListener attached it to.
            if(dragHandle == null)
            {
                dragHandle = v;
            }
            else
            {
                dragHandle.setVisibility(View.GONE);
            }

            // drop drag listener
            dragHandle.setOnTouchListener(null);
            v.setOnDragListener(null);
        }
    }

    public void setDragListener(final View view)
    {
        // drag handle があればそこを、なければ view 自体をつかむ場所にする
        View v = view.findViewById(R.id.drag_handle);
        if(v == null) {v = view;}

        v.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event)
            {
                // dragged is recorded before the drag starts so the enter events that follow can
                // recognize it.
                dragged = view;
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view)
                {
                    @Override
                    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint)
                    {
                        // ドラッグ中の影の大きさを設定
                        int height = view.getHeight();
                        // The shadow matches the view's size and is held at its left edge, halfway
                        // down.
                        outShadowSize.set(view.getWidth(), height);

                        // ドラッグ中の影の位置を設定（基準はView）
                        outShadowTouchPoint.set(0, height / 2);
                    }
                };

                // startDragAndDrop exists from API 24 (N); older devices use startDrag with the
                // same arguments.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    view.startDragAndDrop(null, /* data */
                            shadowBuilder, /* DragShadowBuilder */
                            null, /* localState */
                            0 /* flags */
                    );
                }
                else
                {
                    view.startDrag(null, /* data */
                            shadowBuilder, /* DragShadowBuilder */
                            null, /* localState */
                            0 /* flags */
                    );
                }

                ManualSort.this.hideInfoOfDragged();

                return false;
            }
        });

        view.setOnDragListener(new View.OnDragListener()
        {
            @Override
            public boolean onDrag(View receiver, DragEvent event)
            {
                switch (event.getAction())
                {
                    case DragEvent.ACTION_DRAG_ENDED:
                    {
                        ManualSort.this.showInfoOfDragged();
                        ManualSort.this.onDragEnded.execute();
                        break;
                    }

                    // 別の view に drag していることを確認
                    case DragEvent.ACTION_DRAG_ENTERED:
                    {
                        if(view != dragged)
                        {
                            ManualSort.this.moveToIndexOf(view);
                        }
                        break;
                    }
                }

                // Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the
                // rest of the drag's events.
                return true;
            }
        });
    }

    private void moveToIndexOf(View target)
    {
        // dragged を取り出して target の位置に入れる
        int idx = parentView.indexOfChild(target);
        // Example: with children A B C, dragging A into C gives idx 2, removal leaves B C, and
        // insertion at 2 gives B C A; dragging C into A gives C A B.
        parentView.removeView(dragged);
        parentView.addView(dragged, idx);
    }

    private void hideInfoOfDragged()
    {
    }

    private void showInfoOfDragged()
    {
    }

    private void updateDatabase()
    {
    }

    public interface OnDragEnded
    {
        void execute();
    }
}
