package model;

/** The body of a batch upload; its encoder gives its fields. */
public class BatchRequest {
}
