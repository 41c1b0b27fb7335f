package ir.welsator.ourlibs.OurServices;

/**
 * One contact entry; type is tel, mobile, web or email.
 */
public class ModelContact {
    private String type;
    private String text;

    public ModelContact(String type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
