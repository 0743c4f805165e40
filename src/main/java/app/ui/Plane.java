package app.ui;

/**
 * A plane given by its normal and its distance from the origin, in 16.16.
 */
final class Plane
{
    int[] normal;
    int distance;
}
