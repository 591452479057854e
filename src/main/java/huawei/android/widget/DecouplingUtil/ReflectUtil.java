/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package huawei.android.widget.DecouplingUtil;

public class ReflectUtil {
}
