/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.form;

public interface IFormView {
    void showMessage(String message);

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);
}
