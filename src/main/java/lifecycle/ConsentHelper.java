/*
 * Reuses the policy text step's accept behaviour under id 5.
 */
package lifecycle;

/**
 * The single consent page of ConsentActivity: the policy text step on its own.
 */
public class ConsentHelper extends ThirdStep {

    @Override
    public int getId() {
        return 5;
    }
}
