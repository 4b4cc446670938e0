/*
 * Stacks one ProductBuyTypeLayout for each supported purchase type, with a divider after each one,
 * and keeps them in a map keyed by type id. As their LayoutCollapse listener, it collapses every
 * other section that reports itself open when one section expands. The price and receiver
 * listeners must be set before setData, because sections receive them only when they are created.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.ProductEntity;
import com.zalvono.androidclient.tdtuku.listener.LayoutCollapse;
import com.zalvono.androidclient.tdtuku.listener.ProductPriceChangeListener;
import com.zalvono.androidclient.tdtuku.listener.ReceiverInfoSwitch;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @discription 规格尺寸，材质选择View
 */

public class ProductSpecificationLayout extends LinearLayout implements LayoutCollapse {

    private Context context;
    private ProductEntity productEntity;
    /**
     * Keyed by purchase type id; itemExpandable walks it to find the other sections.
     */
    private Map<String, ProductBuyTypeLayout> specLayoutMap;

    private ProductPriceChangeListener priceChangeListener;
    private ReceiverInfoSwitch receiverInfoListener;


    public ProductSpecificationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        specLayoutMap = new HashMap<>();
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Needs productEntity to be set. Each call appends a new set of sections and dividers; a
     * repeated id replaces the map entry, but the old view stays on screen.
     */
    public void getView() {
        ArrayList<ProductEntity.PurchaseType> purchaseTypes = productEntity.getData().getPurchaseType();
        if (purchaseTypes == null || purchaseTypes.size() <= 0) {

            return;
        }
        for (ProductEntity.PurchaseType s : purchaseTypes) {
            if (s.isSupport()) {
                ProductBuyTypeLayout pbt = new ProductBuyTypeLayout(context, s, productEntity, priceChangeListener);
                pbt.setLayoutCollapseListener(this);
                pbt.setReceiverInfoListener(receiverInfoListener);
                pbt.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(pbt);

                specLayoutMap.put(s.getProTypeId(), pbt);
                View diverView = View.inflate(context, R.layout.setting_full_diver, null);
                addView(diverView);
            }
        }
    }

    /**
     * Builds the sections at once, so the listeners must be set before this call.
     */
    public void setData(ProductEntity productEntity) {
        this.productEntity = productEntity;
        notifyDataChange();
    }

    public void notifyDataChange() {
        getView();
    }

    public void setSpecChangeListener(ProductPriceChangeListener specChangeListener) {
        this.priceChangeListener = specChangeListener;
    }

    public void setReceiverInfoListener(ReceiverInfoSwitch receiverInfoListener) {
        this.receiverInfoListener = receiverInfoListener;
    }

    /**
     * Ignores an empty id; a section that is still animating open reports isOpened as false and is
     * left alone.
     */
    @Override
    public void itemExpandable(String PurchaseTypeId) {
        if (!StringUtils.isEmpty(PurchaseTypeId)) {
            for (Map.Entry<String, ProductBuyTypeLayout> entry : specLayoutMap.entrySet()) {
                String typeId = entry.getKey();
                if (!StringUtils.isEmpty(typeId) && !typeId.equals(PurchaseTypeId)) {
                    ProductBuyTypeLayout layout = entry.getValue();
                    if (layout != null && layout.isOpened()) {

                        layout.collapse(layout.getContentRelativeLayout());
                        layout.setSelected(false);
                    }
                }
            }
        }
    }
}
