/*
 * A full-screen popup window that shows string items as a drop-down list anchored under a view.
 * The eight-argument constructor inflates the menu layout, sizes and places the inner menu block
 * by show type, then sets up the window and its dismiss-on-outside-tap listener. show builds the
 * list adapter on first use and then displays the popup below the anchor.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.utils.CommonUtils;

import java.util.ArrayList;

public class PopUpDropDownMenu extends PopupWindow {

    /**
     * Show-type codes compared with mShowType in initWidget. Any value other than TYPE_LEFT or
     * TYPE_RIGHT takes the centred layout.
     */
    private final int      TYPE_MIDDLE = 0;
    private final int      TYPE_LEFT = 1;
    private final int      TYPE_RIGHT = 2;
    private Context        mContext;
    private LinearLayout   mLayPopUpMenu;
    /**
     * True until the first show builds the adapter; nothing in this class sets it back, so later
     * show calls reuse that adapter.
     */
    private boolean        mIsDirty = true;
    private int            mWidth;
    private int            mHeight;
    private int            mShowType;
    private boolean        isShowMask;
    private boolean        isShowIcon;
    private ListView       lvPopUpMenu;
    private LayoutInflater inflater = null;
    private View         mMenuView;
    private PopupMenuAdapter mMenuAdapter;
    private ArrayList<String>   mItemsName;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * Leaves every field at its default. Only the eight-argument constructor inflates the menu and
     * sets up the window.
     */
    public PopUpDropDownMenu(Context context) {
    }

    public PopUpDropDownMenu(Context context, int width, int height,
            AdapterView.OnItemClickListener onItemClickListener, ArrayList<String> items,
            int type, boolean isShowMask, boolean isShowIcon) {

        super();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The content view is inflated first because initWidget and setPopup both look up or
        // attach to it.
        mMenuView = inflater.inflate(R.layout.pop_up_drop_menu, null);
        mContext = context;
        mItemsName = items;
        mOnItemClickListener = onItemClickListener;
        mShowType = type;
        this.isShowMask = isShowMask;
        this.isShowIcon = isShowIcon;
        this.mWidth = width;
        this.mHeight = height;

        // Must run before setPopup and show, which rely on mLayPopUpMenu and lvPopUpMenu found
        // here.
        initWidget(context);
        setPopup();
    }

    private void initWidget(Context context) {
        lvPopUpMenu = (ListView) mMenuView.findViewById(R.id.pop_up_menu_lv);
        mLayPopUpMenu = (LinearLayout) mMenuView.findViewById(R.id.pop_up_menu_layout);

        lvPopUpMenu.setOnItemClickListener(mOnItemClickListener);

        if (mShowType == TYPE_LEFT) {
            // The cast requires the menu block's parent to be a RelativeLayout. Left type with
            // mWidth 1000: width 400 and right margin 600, then the left margin is overwritten
            // with dip2px(10).
            RelativeLayout.LayoutParams lpPopup = (RelativeLayout.LayoutParams) mLayPopUpMenu.getLayoutParams();
            lpPopup.width = (int) (mWidth * 2.0 / 5.0);
            lpPopup.setMargins(0, 0, (int) (mWidth * 3.0 / 5.0), 0);
            lpPopup.leftMargin = CommonUtils.dip2px(context, 10);
            mLayPopUpMenu.setLayoutParams(lpPopup);
        }
        else if (mShowType == TYPE_RIGHT) {
            RelativeLayout.LayoutParams lpPopup = (RelativeLayout.LayoutParams) mLayPopUpMenu.getLayoutParams();
            lpPopup.width = (int) (mWidth * 2.0 / 5.0);
            // Right type mirrors left: a left margin of 600 for mWidth 1000, then a right margin
            // of dip2px(10).
            lpPopup.setMargins((int) (mWidth * 3.0 / 5.0), 0, 0, 0);
            lpPopup.rightMargin = CommonUtils.dip2px(context, 10);
            mLayPopUpMenu.setLayoutParams(lpPopup);
        }
        else {
            RelativeLayout.LayoutParams lpPopup = (RelativeLayout.LayoutParams) mLayPopUpMenu.getLayoutParams();
            lpPopup.width = (int) (mWidth * 2.0 / 5.0);
            // The centred type keeps the same three-fifths left margin as the right type and adds
            // CENTER_HORIZONTAL.
            lpPopup.setMargins((int) (mWidth * 3.0 / 5.0), 0, 0, 0);
            lpPopup.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mLayPopUpMenu.setLayoutParams(lpPopup);
        }
    }

    private void setPopup() {
        this.setContentView(mMenuView);
        // Filling the parent lets the content view catch taps outside the menu block, which the
        // touch listener below relies on.
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        if (isShowMask) {
            // A mask drawable from a fixed colour value is set only when isShowMask is true.
            ColorDrawable dw = new ColorDrawable(0x33000000);
            this.setBackgroundDrawable(dw);
        }

        // 点击菜单区域之外时关闭弹窗
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v,
                    MotionEvent event) {

                // Bounds are read at touch time in the content view's coordinates, which match
                // event.getX and getY because the listener sits on that view.
                int height = mLayPopUpMenu.getBottom();
                int left = mLayPopUpMenu.getLeft();
                int right = mLayPopUpMenu.getRight();
                System.out
                        .println("--popupLL.getBottom()--:" + mLayPopUpMenu.getBottom());
                int y = (int) event.getY();
                int x = (int) event.getX();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Dismisses on release below the block's bottom edge or beside it. A release
                    // above the bottom edge within the block's width, including one above its top,
                    // keeps the popup open.
                    if (y > height || x < left || x > right) {
                        System.out.println("---点击位置在列表下方--");
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the content view itself.
                return true;
            }
        });
    }

    public void show(View view) {
        if (mIsDirty) {
            mIsDirty = false;
            // The adapter receives the item names, show type and icon flag once; the items list is
            // passed by reference.
            mMenuAdapter =  new PopupMenuAdapter(mContext, mItemsName,mShowType,isShowIcon);
            lvPopUpMenu.setAdapter(mMenuAdapter);
        }
        // Anchors the popup at the view's lower-left corner with no offset.
        this.showAsDropDown(view, 0, 0);
    }
}
