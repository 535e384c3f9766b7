// Stand-in server part: (to be written)
package stub;

final class ResultServer {
    static void register() {
    }
}
