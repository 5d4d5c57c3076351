/*
 * Extends Statement with executions that return an update count or a single long.
 */
package app.db;

public interface ExecutableStatement extends Statement {

  int executeUpdateDelete();

  long simpleQueryForLong();

}
