/*
 * Response type adding nothing of its own to BaseDataResponse.
 */
package ralvitor.core.model;

public class Empty extends BaseDataResponse<Empty> {

  public Empty() {}
}
