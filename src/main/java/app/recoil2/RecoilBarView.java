package app.recoil2;

import android.content.Context;
import android.graphics.Color;

import app.overlay.HudBarView;

/**
 * RecoilBarView — the PUBG plugin's HUD bar: the recognised weapon, attachments, posture and scope,
 * and the live recoil value; transparency 0..99 % fades its background.
 */
public final class RecoilBarView extends HudBarView {
    public String weaponName;
    public String attachments;
    public String posture;
    public boolean scopeActive;
    public String scopeType;
    public boolean cancelRecoilRecovery;

    public RecoilBarView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.BLACK);
        setBarTransparency(8);
    }

    public void showBar() {
        setVisibility(VISIBLE);
    }

    public void hideBar() {
        setVisibility(GONE);
    }

    public boolean isBarShown() {
        return getVisibility() == VISIBLE;
    }

    public void setBarTransparency(int percent) {
        backgroundPaint.setAlpha(255 * (100 - percent) / 100);
        invalidate();
    }

    public void setCancelRecoilRecoveryEnabled(boolean enabled) {
        cancelRecoilRecovery = enabled;
        postInvalidate();
    }

    public void setWeaponName(String name) {
        post(new TextUpdateTask(this, name, 2));
    }

    public void setAttachments(String names) {
        post(new TextUpdateTask(this, names, 0));
    }

    public void setPosture(String name) {
        post(new TextUpdateTask(this, name, 1));
    }

    @Override
    protected String[] lines() {
        return new String[] {
                (weaponName != null ? weaponName : "") + (scopeActive && scopeType != null ? "  " + scopeType : ""),
                attachments != null ? attachments : "",
                (posture != null ? posture : "") + String.format("  %.1f", recoilValue)
                        + (cancelRecoilRecovery ? "  \u21ba" : "")};
    }
}
