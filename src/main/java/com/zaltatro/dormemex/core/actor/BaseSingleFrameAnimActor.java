/*
 * Hands the frame-animation hooks of BaseFrameAnimActor to one BaseFrameAnimDelegate. The refresh
 * and render steps pass straight to it, and clear also has it release resources. Subclasses supply
 * setConfig, and buildGsrApm reports a render failure for a request.
 */
package com.zaltatro.dormemex.core.actor;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.zaltatro.dormemex.DormeMexAPMManager;
import com.zaltatro.dormemex.apm.DormeMexAPMParam;
import com.zaltatro.dormemex.apm.IDormeMexAPM;
import com.zaltatro.dormemex.core.delegate.BaseFrameAnimDelegate;
import com.zaltatro.dormemex.entity.ReqGift;

public abstract class BaseSingleFrameAnimActor extends BaseFrameAnimActor{

    public BaseFrameAnimDelegate baseFrameAnimDelegate;


    /**
     * The delegate may be null; each forwarding method checks before use.
     */
    public BaseSingleFrameAnimActor(Stage stage, BaseFrameAnimDelegate baseFrameAnimDelegate) {
        super(stage);
        this.baseFrameAnimDelegate = baseFrameAnimDelegate;

    }

    public abstract void setConfig();

    @Override
    public void refreshRenderQueue() {
        if (baseFrameAnimDelegate != null){
            baseFrameAnimDelegate.refreshRenderQueue();
        }
    }

    @Override
    public void renderAnim(com.badlogic.gdx.graphics.g2d.SpriteBatch mBatch) {
        if (baseFrameAnimDelegate != null){
            baseFrameAnimDelegate.render(mBatch);
        }
    }

    @Override
    public void clear() {
        // The stage is emptied first, then the delegate releases its resources.
        super.clear();
        if (baseFrameAnimDelegate != null){
            baseFrameAnimDelegate.releaseRes();
        }
    }

    /**
     * Reads the reporter anew on each call; nothing is sent without a reporter or a request.
     */
    protected void buildGsrApm(ReqGift reqGift, int renderStatus) {
        IDormeMexAPM gdxGsrApm = DormeMexAPMManager.getInstance().gdxGsrApm;
        if (gdxGsrApm != null && reqGift != null) {
            gdxGsrApm.fail(null,null,renderStatus,new DormeMexAPMParam("fxReqNo",reqGift.fxReqNo));
        }
    }


}
