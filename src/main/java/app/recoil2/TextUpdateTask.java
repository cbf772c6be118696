package app.recoil2;

import moe.heroman.eventtest.R;

public final class TextUpdateTask implements Runnable {
    public final int kind;
    public final RecoilBarView view;
    public final String text;

    public TextUpdateTask(RecoilBarView view, String text, int kind) {
        this.kind = kind;
        this.view = view;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RecoilBarView attachmentsView = this.view;
                String attachments = this.text;
                if (attachments == null) {
                    attachments = "";
                }
                attachmentsView.attachments = attachments;
                attachmentsView.requestLayout();
                attachmentsView.invalidate();
                return;
            case 1:
                RecoilBarView postureView = this.view;
                String posture = this.text;
                String postureResource =
                        posture != null
                                ? posture
                                : postureView.getContext()
                                        .getString(R.string.posture_stand);
                postureView.posture = postureResource;
                postureView.requestLayout();
                postureView.invalidate();
                return;
            default:
                RecoilBarView weaponView = this.view;
                String weapon = this.text;
                String weaponName;
                if (weapon != null && !weapon.isEmpty()) {
                    weaponName = weapon;
                } else {
                    weaponName = weaponView.getContext()
                            .getString(R.string.no_weapon);
                }
                weaponView.weaponName = weaponName;
                weaponView.requestLayout();
                weaponView.invalidate();
                return;
        }
    }
}
