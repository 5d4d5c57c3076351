/*
 * Parameter contract that adds a user id to the item and type-provider parameters.
 */
package app.policy;

/**
 * base params
 */
public interface BaseParams extends ItemParams, ParamsTypeProvider {

    String getUserId();
}
