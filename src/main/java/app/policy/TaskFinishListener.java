/*
 * Joins ItemListProvider and ParamsTypeProvider into one type, adding no members.
 */
package app.policy;

public interface TaskFinishListener extends ItemListProvider, ParamsTypeProvider {
}
