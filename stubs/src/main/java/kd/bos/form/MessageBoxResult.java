// Stand-in for the platform's message box answers.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
