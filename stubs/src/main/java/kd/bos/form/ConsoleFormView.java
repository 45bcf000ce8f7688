/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.form;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/** A view that prints what it would show, and keeps it. */
public class ConsoleFormView implements IFormView {
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> forms = new ArrayList<>();

    public ConsoleFormView(String name) {
        this.name = name;
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
        System.out.println(name + " shows message: " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        forms.add(parameter);
        System.out.println(name + " shows form " + parameter.getFormId() + " (" + parameter.getOpenStyle().getShowType()
                + ", " + parameter.getCaption() + ") " + JSON.toJSONString(parameter.getCustomParams()));
    }

    @Override
    public void sendFormAction(IFormView view) {
        System.out.println(name + " sends the actions of " + view);
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getForms() {
        return forms;
    }

    @Override
    public String toString() {
        return name;
    }
}
