/*
 * Shows a drop-down menu with a report item and a shield item, inflated from the given layout,
 * with the shield label picked by the passed shield state. Clicks on the two items go to the
 * MenuListener set through setMenuListener, while a click elsewhere on the content closes the
 * popup.
 */
package com.oblalio.mmv.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblalio.mmv.R;

public class CamgirlMenuPopup extends PopupWindow {

    private View contentView;
    private TextView reportView;
    private TextView shieldView;
    private int shieldState;
    private MenuListener menuListener;
    
    public CamgirlMenuPopup(Context context, int resource, int shieldState) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(resource,null);
        this.shieldState = shieldState;
        reportView = (TextView)contentView.findViewById(R.id.camgirl_menu_report);
        shieldView = (TextView)contentView.findViewById(R.id.camgirl_menu_shield);
        // 0 selects the shield label; any other value, such as 1 or -1, selects the cancel-shield
        // label.
        if (shieldState == 0) {
            shieldView.setText(R.string.camgirl_shield);
        } else {
            shieldView.setText(R.string.camgirl_shield_cancel);
        }
        // The two items set their own click listeners, so only touches on the rest of the content
        // reach this dismiss; item clicks leave the popup open.
        contentView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // PopupWindow needs a non-null background, together with focusable, to close on a touch
        // outside it or on the back key.
        setBackgroundDrawable(new BitmapDrawable());
        this.update();
        setContentView(contentView);
        bindClickListener();
    }

    public void setMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }
    
    private void bindClickListener() {
        reportView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a setMenuListener call made after
                // construction still takes effect, and with none set the click does nothing.
                if (menuListener != null) {
                    menuListener.onReport();
                }
            }
        });
        
        shieldView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onShield();
                }
            }
        });
        
    }

    public void showAt(View anchor,int xoff,int yoff) {
        this.showAsDropDown(anchor,xoff,yoff);
    }
    
    public interface MenuListener {
        void onReport();
        void onShield();
    }
}
