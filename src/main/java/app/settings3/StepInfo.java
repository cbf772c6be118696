package app.settings3;

/** StepInfo — one step row of a setup page: its text, the help shown by its info icon, and its button label. */
public final class StepInfo {
    public final String title;
    public final String infoTitle;
    public final String infoBody;
    public final String buttonText;

    public StepInfo(String title, String infoTitle, String infoBody, String buttonText) {
        this.title = title;
        this.infoTitle = infoTitle;
        this.infoBody = infoBody;
        this.buttonText = buttonText;
    }
}
