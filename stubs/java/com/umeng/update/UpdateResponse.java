// Stand-in for the Umeng update SDK (com.umeng.update): the details of a new version. The
// stand-in agent never has one, so it holds nothing.
package com.umeng.update;

public class UpdateResponse {
}
