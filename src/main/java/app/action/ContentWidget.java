package app.action;

/** ContentWidget — a node that can be dropped into a long-press group (ContainerWidget). */
public abstract class ContentWidget extends BaseAction {
    public ContentWidget(int type) {
        super(type);
    }
}
