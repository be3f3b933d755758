/*
 * Frame layout that holds its owning LoadingHintCenterView; its setLayerType puts a given view on
 * a software layer and ignores any other layer type.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

@SuppressWarnings("unused")
class LayerFrameLayout extends FrameLayout {
    
	final LoadingHintCenterView owner;
    
    LayerFrameLayout(LoadingHintCenterView loadingHintCenterView, Context context) {
        super(context);
        owner = loadingHintCenterView;
    }

    void setLayerType(View view, int layerType) {
        if (layerType == View.LAYER_TYPE_SOFTWARE) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
