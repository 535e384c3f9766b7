// Stand-in server part: (to be written)
package stub;

final class RecogServer {
    static void register() {
    }
}
